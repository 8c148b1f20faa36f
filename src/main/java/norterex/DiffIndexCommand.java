/*
 * Builds a git diff-index invocation against a tree fixed at construction, with optional --cached,
 * --quiet and --ignore-submodules switches placed before the tree id.
 */
package norterex;

import java.io.File;

public class DiffIndexCommand extends GitCommand {
    private TreeReference tree;
    private boolean cached;
    private boolean quiet;
    private boolean ignoreSubmodules;

    /**
     * The tree has no setter, and getTree().getId() is read when the arguments are built, so it
     * must not be null by then.
     */
    public DiffIndexCommand(final CommandContext context, final File workTreePath, final TreeReference tree) {
        super(context, workTreePath, "diff-index");
        this.tree = tree;
    }

    @Override
    protected CommandArgs buildArgs(final CommandArgs args) {
        if (isCached()) {
            args.add("--cached");
        }
        if (isQuiet()) {
            args.add("--quiet");
        }
        if (isIgnoreSubmodules()) {
            args.add("--ignore-submodules");
        }
        // The options come before the tree id, and the trailing -- ends the arguments with no
        // paths after it, so the whole tree is compared.
        args.add(getTree().getId());
        args.add("--");
        return args;
    }

    public DiffIndexCommand setCached(final boolean cached) {
        this.cached = cached;
        return this;
    }

    public TreeReference getTree() {
        return tree;
    }

    private boolean isCached() {
        return cached;
    }

    private boolean isQuiet() {
        return quiet;
    }

    private boolean isIgnoreSubmodules() {
        return ignoreSubmodules;
    }

    public DiffIndexCommand setQuiet(final boolean quiet) {
        this.quiet = quiet;
        return this;
    }

    public DiffIndexCommand setIgnoreSubmodules(final boolean ignore) {
        this.ignoreSubmodules = ignore;
        return this;
    }
}
