/*
 * Downloads an image over HTTP and decodes it into a Bitmap, recording the outcome in the
 * inherited tag field. decodeUrl picks a StreamFetcher by API level and reads the whole body into
 * a fixed 368640-byte buffer. It decodes only when the status is 200 and the length is known and
 * positive. tag starts at 4 and becomes 1 for a decoded bitmap, 2 for a bad URL or missing file, 3
 * on timeout and 5 when the body overflows the buffer.
 */
package com.dalsatro.jigsaroid.searchgallery.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public final class ThumbnailLoader extends ThumbnailLoaderBase {

    public ThumbnailLoader(Handler handler) {
        super(handler);
    }

    @Override
    protected final Bitmap decodeUrl(String url) {
        Bitmap bitmap = null;
        int total = 0;
        this.tag = 4;
        InputStream inputStream = null;
        StreamFetcher fetcher = null;

        try {
            // API level 8 or lower uses HttpDataSource and newer levels use HttpUrlStream.
            if (Build.VERSION.SDK_INT <= 8) {
                fetcher = new HttpDataSource(this, url);
            } else {
                fetcher = new HttpUrlStream(this, url);
            }

            int connectionStatus = fetcher.connect();
            inputStream = fetcher.openStream();
            int contentLength = fetcher.getLength();
            String lengthMsg = "Thumbnail data length:" + contentLength + " http status:" + connectionStatus;
            // A non-200 status, or a length that is unknown or zero, skips the download and
            // returns null with tag 4.
            if (connectionStatus == 200 && contentLength > 0) {
                byte[] data = new byte[1024];
                // A body larger than 368640 bytes overflows this buffer and ends with tag 5 and no
                // bitmap.
                ByteBuffer byteBuffer = ByteBuffer.allocate(368640);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                // Read until the announced length is reached; stop early when loading is cancelled.
                // A stream that ends before that length fails with tag 4.
                do {
                    int read = bufferedInputStream.read(data);
                    // Cancelling returns null, and the finally block still closes the stream and
                    // disconnects.
                    if (!this.running) {
                        return bitmap;
                    }

                    if (read > 0) {
                        byteBuffer.put(data, 0, read);
                    } else {
                        throw new EOFException();
                    }

                    total += read;
                } while (total < contentLength);

                // Only the announced contentLength bytes are decoded; if decoding returns null,
                // tag stays 4.
                bitmap = BitmapFactory.decodeByteArray(byteBuffer.array(), 0, contentLength);
            }

            if (bitmap != null) {
                this.tag = 1;
            }
        } catch (MalformedURLException urlEx) {
            urlEx.toString();
            this.tag = 2;
        } catch (FileNotFoundException notFoundEx) {
            notFoundEx.toString();
            this.tag = 2;
        } catch (SocketTimeoutException timeoutEx) {
            timeoutEx.toString();
            this.tag = 3;
        } catch (BufferOverflowException overflowEx) {
            overflowEx.toString();
            this.tag = 5;
        } catch (IOException ioEx) {
            // Any other I/O error keeps tag 4.
            ioEx.toString();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            npe.toString();
        } finally {
            // The stream is closed and the fetcher disconnected only once openStream has returned
            // a stream.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioEx) {
                }
                fetcher.disconnect();
            }

        }

        return bitmap;
    }

}
