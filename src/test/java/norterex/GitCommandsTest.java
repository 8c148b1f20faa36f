/*
 * Exercises the Git command wrappers against throwaway repositories under a JUnit temporary
 * directory. init makes a repository on branch main with a committer identity, so commits work
 * without any global config, and head reads the message of the commit HEAD points to. The first
 * test runs commit, config and the two diff commands in one work tree, checking exit codes and
 * output as a file changes and is committed. The second fetches from another local repository by
 * path and reads FETCH_HEAD.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitCommandsTest {
    private final CommandContext context = new CommandContext();

    @TempDir
    File dir;

    private Repository init(String name) throws Exception {
        // The identity is written to this repository's own config and saved, so that both JGit and
        // the commands under test can commit.
        Repository repository = Git.init().setDirectory(new File(this.dir, name)).setInitialBranch("main").call().getRepository();
        StoredConfig config = repository.getConfig();
        config.setString("user", null, "name", "Tester");
        config.setString("user", null, "email", "tester@example.com");
        config.save();
        return repository;
    }

    /**
     * The full stored message is returned, which is why the expectations below end in a newline.
     */
    private static String head(Repository repository) throws Exception {
        return repository.parseCommit(repository.resolve("HEAD")).getFullMessage();
    }

    @Test
    void commitsConfigAndDiffsInAWorkTree() throws Exception {
        Repository repository = init("work");
        File work = repository.getWorkTree();
        Path file = work.toPath().resolve("a.txt");
        Files.writeString(file, "one");
        // Staging goes through JGit directly, so the first commit has a file in it.
        Git.wrap(repository).add().addFilepattern("a.txt").call();

        assertEquals(0, new CommitCommand(this.context, work).setMessage("first").run().getExitCode());
        assertEquals("first\n", head(repository));
        assertEquals("Tester\n", new ConfigCommand(this.context, work).setSection("user").setName("name").run().getOutput());
        // Right after the commit, the work tree matches the index, so quiet diff-files exits with
        // 0.
        assertEquals(0, new DiffFilesCommand(this.context, work).setQuiet(true).run().getExitCode());
        // HEAD is supplied as a lambda for the tree to compare against.
        TreeReference tip = () -> "HEAD";
        assertEquals(0, new DiffIndexCommand(this.context, work, tip).setQuiet(true).run().getExitCode());

        Files.writeString(file, "two");
        // After rewriting the file, the work tree differs from the index, and quiet mode reports
        // this only through exit code 1.
        assertEquals(1, new DiffFilesCommand(this.context, work).setQuiet(true).setIgnoreSubmodules(true).run().getExitCode());
        // Without quiet, the path is the field after the tab, and trim drops the line end.
        assertEquals("a.txt", new DiffFilesCommand(this.context, work).run().getOutput().split("\t")[1].trim());
        assertEquals(1, new DiffIndexCommand(this.context, work, tip).setQuiet(true).run().getExitCode());
        // With cached, only the index is compared to HEAD, and the index still holds "one", so the
        // result is 0.
        assertEquals(0, new DiffIndexCommand(this.context, work, tip).setCached(true).setQuiet(true).run().getExitCode());

        // Without -a nothing is staged, so there is nothing to commit.
        assertEquals(1, new CommitCommand(this.context, work).setMessage("none").run().getExitCode());
        // setAll stages the modified tracked file before committing.
        assertEquals(0, new CommitCommand(this.context, work).setAll(true).setMessage("second").run().getExitCode());
        assertEquals("second\n", head(repository));
        assertEquals(0, new DiffFilesCommand(this.context, work).setQuiet(true).run().getExitCode());
        // With allowEmpty, a commit that has no changes still succeeds and moves HEAD.
        assertEquals(0, new CommitCommand(this.context, work).setMessage("empty").setAllowEmpty(true).run().getExitCode());
        assertEquals("empty\n", head(repository));
    }

    @Test
    void fetchesRefSpecsAndRefNamesFromAnotherRepository() throws Exception {
        Repository source = init("source");
        Git.wrap(source).commit().setMessage("tip").call();
        File target = init("target").getWorkTree();
        // The remote is the absolute path of the source's .git directory.
        String remote = source.getDirectory().getAbsolutePath();
        String tip = source.resolve("main").name();

        FetchCommand fetch = new FetchCommand(this.context, target).setRemote(remote);
        fetch.setRefSpecs(List.of(new RefSpec(source.exactRef("refs/heads/main"))));
        assertEquals(0, fetch.run().getExitCode());
        List<String> fetched = Files.readAllLines(target.toPath().resolve(".git/FETCH_HEAD"));
        assertEquals(1, fetched.size());
        // Each FETCH_HEAD line starts with the 40-hex-digit object id.
        assertEquals(tip, fetched.get(0).substring(0, 40));

        // This switches from ref specs to a plain ref name, and append keeps the earlier line,
        // giving two.
        fetch.setRefSpecs(null).setRefNames(List.of("main")).setAppend(true);
        assertEquals(0, fetch.run().getExitCode());
        assertEquals(2, Files.readAllLines(target.toPath().resolve(".git/FETCH_HEAD")).size());
        // A remote path that was never created makes the fetch exit with 128.
        assertEquals(128, new FetchCommand(this.context, target).setRemote(new File(this.dir, "none").getPath()).run().getExitCode());
    }
}
