/*
 * Runs git config on one key of the form section.name, appended after whatever arguments the
 * superclass adds.
 */
package norterex;

import java.io.File;

public class ConfigCommand extends GitCommand {
    private String section;
    private String name;

    public ConfigCommand(final CommandContext context, final File workTreePath) {
        super(context, workTreePath, "config");
    }

    public ConfigCommand setSection(final String section) {
        this.section = section;
        return this;
    }

    public String getSection() {
        return section;
    }

    public ConfigCommand setName(final String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    @Override
    protected CommandArgs buildArgs(final CommandArgs args) {
        final CommandArgs result = super.buildArgs(args);
        // Plain string concatenation, so an unset section or name appears in the key as the text
        // null.
        result.add(getSection() + "." + getName());
        return result;
    }
}
