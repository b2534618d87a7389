/*
 * Replaces feedIntoDataDigester on the platform's memory-mapped data source while Robolectric
 * verifies an APK signature: it reads the requested span of the file with positional FileChannel
 * reads into a heap ByteBuffer and passes that buffer to the digester's consume method. The file
 * descriptor and base position come from the real object's private fields, read by reflection.
 */
package com.alibaba.game.assistant.afu;

import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's part of reading an APK's signing block: the platform maps the file into a direct
 * buffer, which a JVM does not allow, so this reads the same bytes into a heap buffer.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMemoryMappedFileDataSource {
    /**
     * The platform instance whose private mFd and mFilePosition fields give the file and where its
     * data starts.
     */
    @RealObject
    private Object realObject;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset,
                                        int size) throws Exception {
        // Every read below passes an explicit position, so the channel's own position is never
        // relied on.
        FileChannel channel = new FileInputStream((FileDescriptor) field("mFd")).getChannel();
        // The span begins offset bytes past the source's own start, e.g. mFilePosition 4096 and
        // offset 100 read from byte 4196.
        long position = (Long) field("mFilePosition") + offset;
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // A read can return fewer bytes than asked, so it repeats from the buffer's position until
        // size bytes are in; -1 before that means the file ended early.
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new EOFException();
            }
        }
        buffer.flip();
        // The interface is looked up through the digester's own class loader so the Method matches
        // the class Robolectric loaded, and it is called reflectively because it is not in the
        // SDK.
        Method consume = Class.forName("android.util.apk.DataDigester", false,
                digester.getClass().getClassLoader()).getMethod("consume", ByteBuffer.class);
        consume.setAccessible(true);
        consume.invoke(digester, buffer);
    }

    private Object field(String name) throws Exception {
        Field field = realObject.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(realObject);
    }
}
