/*
 * Builds the argument list for a quiet git commit in a work tree, with optional stage-all, message
 * and allow-empty switches set through chained setters.
 */
package norterex;

import java.io.File;

public class CommitCommand extends GitCommand {

    private String message;
    private boolean allowEmpty;
    private boolean all;

    public CommitCommand(final CommandContext context, final File workTreePath) {
        super(context, workTreePath, "commit");
    }


    @Override
    protected CommandArgs buildArgs(final CommandArgs args) {
        // -q is always added. -a, --message with its text, and --allow-empty follow only when set,
        // and a null message adds no message option.
        args.add("-q");

        if (isAll()) {
            args.add("-a");
        }

        if (getMessage() != null) {
            args.add("--message");
            args.add(getMessage());
        }
        if (allowEmpty) {
            args.add("--allow-empty");
        }

        return args;
    }

    public String getMessage() {
        return message;
    }

    public CommitCommand setMessage(final String message) {
        this.message = message;
        return this;
    }

    /**
     * Returns the command typed as CommandBuilder, so a chain continues with that type's methods.
     */
    public CommandBuilder setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
        return this;
    }

    public CommitCommand setAll(final boolean all) {
        this.all = all;
        return this;
    }

    public boolean isAll() {
        return all;
    }
}
