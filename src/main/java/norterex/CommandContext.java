package norterex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import lombok.Value;

/**
 * Runs a built command with the real "git" in a work tree; its errors go to this process's.
 */
public class CommandContext {

    /**
     * What a run gives back: git's exit code and its standard output.
     */
    @Value
    public static class Result {
        int exitCode;
        String output;
    }

    @SneakyThrows
    public Result run(final File workTree, final CommandArgs args) {
        final List<String> command = new ArrayList<>();
        command.add("git");
        command.addAll(args.getValues());
        final Process process = new ProcessBuilder(command).directory(workTree)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Result(process.waitFor(), output);
    }
}
