/*
 * Builds a git diff-files invocation whose only options are --quiet and --ignore-submodules, each
 * added when its chained setter has turned it on.
 */
package norterex;

import java.io.File;

public class DiffFilesCommand extends GitCommand {

    private boolean quiet;
    private boolean ignoreSubmodules;

    public DiffFilesCommand(final CommandContext context, final File workTreePath) {
        super(context, workTreePath, "diff-files");
    }

    @Override
    protected CommandArgs buildArgs(final CommandArgs args) {
        if (isQuiet()) {
            args.add("--quiet");
        }
        if (isIgnoreSubmodules()) {
            args.add("--ignore-submodules");
        }
        // No paths are appended, so git compares the whole work tree.
        return args;
    }

    public DiffFilesCommand setQuiet(final boolean quiet) {
        this.quiet = quiet;
        return this;
    }

    public DiffFilesCommand setIgnoreSubmodules(final boolean ignore) {
        this.ignoreSubmodules = ignore;
        return this;
    }

    private boolean isQuiet() {
        return quiet;
    }

    private boolean isIgnoreSubmodules() {
        return ignoreSubmodules;
    }
}
