/*
 * Holds one ObjectInserter from the repository and stores blobs through it, from a byte range or
 * from a stream of known length. The inserter is exposed so that trees and commits go through the
 * same one; PathEntryEditor flushes it after each commit.
 */
package norterex;

import java.io.InputStream;

import lombok.Getter;
import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;

/**
 * Writes objects into the repository.
 */
public class ObjectWriter {
    @Getter
    private final ObjectInserter inserter;

    public ObjectWriter(Repository repository) {
        this.inserter = repository.newObjectInserter();
    }

    @SneakyThrows
    public ObjectRef insertBytes(byte[] bytes, int offset, int length) {
        return ObjectRef.fromObjectId(this.inserter.insert(Constants.OBJ_BLOB, bytes, offset, length));
    }

    @SneakyThrows
    public ObjectRef insertStream(InputStream stream, long length) {
        return ObjectRef.fromObjectId(this.inserter.insert(Constants.OBJ_BLOB, length, stream));
    }
}
