package cn.uc.downloadlib.logic;

/**
 * A part of the file: where it starts in the file and how many of its bytes are written.
 */
class ByteChunk {

    long offset;

    long written;

    static final class Buffer extends ByteChunk {

        final byte[] data = new byte[DownloadConfig.getInstance().chunkSize];
    }
}
