package norterex;

/**
 * A git command whose arguments are set up and which can then be run.
 */
public interface CommandBuilder {
    CommandContext.Result run();
}
