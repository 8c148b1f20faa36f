/*
 * Builds a git fetch invocation: the remote, then the ref names taken from RefSpec objects, then
 * plain ref-name strings, then --append when it is set.
 */
package norterex;

import java.io.File;
import java.util.Collection;

public class FetchCommand extends GitCommand {

    private String remote;
    private Collection refSpecs;
    private Collection refNames;
    private boolean append;

    public FetchCommand(final CommandContext context, final File workTreePath) {
        super(context, workTreePath, "fetch");
    }

    @Override
    protected CommandArgs buildArgs(final CommandArgs args) {
        // The remote is always added, and always first.
        args.add(getRemote());
        if (getRefSpecs() != null) {
            // Both collections are raw, so each element is cast here: refSpecs must hold RefSpec
            // objects and refNames strings, or building throws ClassCastException. A null
            // collection adds nothing.
            for (Object refSpec : getRefSpecs()) {
                args.add(((RefSpec) refSpec).getRef().getName());
            }
        }
        if (getRefNames() != null) {
            for (Object refName : getRefNames()) {
                args.add((String)refName);
            }
        }
        if (isAppend()) {
            args.add("--append");
        }

        return args;
    }


    public FetchCommand setRemote(final String remote) {
        this.remote = remote;
        return this;
    }

    public FetchCommand setAppend(final boolean append) {
        this.append = append;
        return this;
    }

    public FetchCommand setRefSpecs(final Collection refSpecs) {
        this.refSpecs = refSpecs;
        return this;
    }

    public FetchCommand setRefNames(final Collection refNames) {
        this.refNames = refNames;
        return this;
    }

    private String getRemote() {
        return remote;
    }

    private Collection getRefSpecs() {
        return refSpecs;
    }

    private boolean isAppend() {
        return append;
    }

    private Collection getRefNames() {
        return refNames;
    }
}
