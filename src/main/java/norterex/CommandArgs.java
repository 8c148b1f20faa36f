package norterex;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * The arguments of one git command, in the order added.
 */
@Getter
public class CommandArgs {
    private final List<String> values = new ArrayList<>();

    public void add(final String value) {
        values.add(value);
    }
}
