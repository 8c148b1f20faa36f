/*
 * Tests ValidatingEditor over a recording delegate, a dynamic proxy of ISVNEditor that logs each
 * call as the method name plus its argument array and returns null. One test invokes every
 * interface method through the wrapper, and the other checks how a root is opened with a target.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.tmatesoft.svn.core.io.ISVNEditor;

class ValidatingEditorTest {
    private final List<String> calls = new ArrayList<>();
    private final ISVNEditor delegate = (ISVNEditor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ISVNEditor.class}, (proxy, method, args) -> {
        this.calls.add(method.getName() + Arrays.toString(args));
        return null;
    });
    private final ValidatingEditor editor = new ValidatingEditor(this.delegate);

    @Test
    void handsEveryCallOnUnchanged() throws Exception {
        for (Method method : ISVNEditor.class.getMethods()) {
            // Arguments are 7 for long, "p" for String, and null for everything else.
            Object[] args = Arrays.stream(method.getParameterTypes()).map(type -> type == long.class ? (Object) 7L : type == String.class ? "p" : null).toArray();
            method.invoke(this.editor, args);
            // The proxy receives null for calls with no arguments, and Arrays.toString(null) gives
            // "null", so empty arrays are mapped to null.
            assertEquals(method.getName() + Arrays.toString(args.length == 0 ? null : args), this.calls.get(this.calls.size() - 1));
        }
    }

    @Test
    void opensEachParentOfTheTargetThenTheTarget() {
        // Only openDir calls are expected: one for each prefix of the path, in order, each with
        // the given revision.
        this.editor.openRootWithTarget(new EntryPath("a/b/c"), 3);
        this.editor.openRootWithTarget(new EntryPath("d"), 4);
        assertEquals(List.of("openDir[a, 3]", "openDir[a/b, 3]", "openDir[a/b/c, 3]", "openDir[d, 4]"), this.calls);
    }
}
