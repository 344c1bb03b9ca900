package com.galteria.communication.filetransfer;

import com.galteria.communication.messages.files.ChunkRequest;
import com.galteria.communication.messages.files.FileChunk;
import com.galteria.data.object.transfer.FileTransfer;
import com.galteria.util.ALog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The chunked file transfer, pulled by the receiver. The receiver asks with a {@link ChunkRequest}
 * for the bytes of a file from an offset on; the sender answers with one {@link FileChunk} of at
 * most {@link #CHUNK_SIZE} bytes. The receiver asks for each next offset; its request at the end of
 * the file acknowledges the whole file, and the sender sends nothing for it. Subclasses give the
 * streams, the file size and the way chunks go out.
 */
public abstract class FileTransferer {

    /** The most bytes one chunk carries. */
    public static final int CHUNK_SIZE = 8192;

    /**
     * Sends the chunk that the request asks for. A request at or past the end of the file gets no
     * chunk.
     */
    protected void sendChunkForRequest(ChunkRequest request) {
        long fileSize = getFileSize(request);
        int start = request.getRequestedStartingByte();
        if (start >= fileSize) {
            ALog.d("Transfer of %s acknowledged at %d of %d bytes", request.getFileIdentifier(), start, fileSize);
            return;
        }

        FileInputStream input = null;
        try {
            try {
                input = getFileInputStreamForRequest(request);
                skipFully(input, start);
                byte[] buffer = new byte[(int) Math.min(CHUNK_SIZE, fileSize - start)];
                int length = readFully(input, buffer);
                FileChunk chunk = new FileChunk(request.getFileIdentifier(), start,
                        length == buffer.length ? buffer : Arrays.copyOf(buffer, length),
                        (int) fileSize, getSender());
                sendFileChunk(chunk);
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        } catch (IOException e) {
            ALog.e("Unable to read chunk of %s at %d", request.getFileIdentifier(), start, e);
        }
    }

    private static void skipFully(InputStream input, long count) throws IOException {
        while (count > 0) {
            long skipped = input.skip(count);
            if (skipped <= 0) {
                throw new IOException("Unable to skip to the requested byte");
            }
            count -= skipped;
        }
    }

    private static int readFully(InputStream input, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int length = input.read(buffer, total, buffer.length - total);
            if (length == -1) {
                break;
            }
            total += length;
        }
        return total;
    }

    /** The receive side's hook for a whole received file: subclasses have it, nothing here calls it. */
    protected abstract void fileTransferComplete(FileTransfer fileTransfer);

    /** The file that the request names, positioned at its start. */
    protected abstract FileInputStream getFileInputStreamForRequest(ChunkRequest request) throws IOException;

    /** The receive side's stream for a received chunk: subclasses have it, nothing here calls it. */
    protected abstract FileOutputStream getFileOutputStreamForChunk(FileChunk chunk) throws IOException;

    protected abstract void sendFileChunk(FileChunk chunk);

    /** The end point that sends the chunks, e.g. "phone". */
    protected abstract String getSender();

    /** The size in bytes of the file that the request names. */
    protected abstract long getFileSize(ChunkRequest request);
}
