package norterex;

import java.io.File;

/**
 * A git command run in a work tree: the command's name, then what buildArgs adds.
 */
public abstract class GitCommand implements CommandBuilder {
    private final CommandContext context;
    private final File workTree;
    private final String command;

    protected GitCommand(final CommandContext context, final File workTree, final String command) {
        this.context = context;
        this.workTree = workTree;
        this.command = command;
    }

    protected CommandArgs buildArgs(final CommandArgs args) {
        return args;
    }

    @Override
    public CommandContext.Result run() {
        final CommandArgs args = new CommandArgs();
        args.add(command);
        return context.run(workTree, buildArgs(args));
    }
}
