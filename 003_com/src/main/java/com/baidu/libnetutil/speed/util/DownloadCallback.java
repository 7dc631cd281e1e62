/*
 * Receives the OkHttp response for the speed test and does the measuring on the calling thread. It
 * resets the shared counters in HttpDownLoadTest, reports START, then reads the body in 1024-byte
 * chunks for up to 10 s. Meanwhile the scan ticker samples downloadedBytes. The test then ends
 * with FINISH via finishMeasurement, or -1, -2 or -3 for failures.
 */
package com.baidu.libnetutil.speed.util;

import com.baidu.common.file.QuietlyClose;
import com.baidu.common.log.BDLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class DownloadCallback implements Callback {

    final HttpDownLoadTest downloadTest;

    @Override
    public void onFailure(Call call, IOException e) {
        BDLog.i("HttpDownLoadTest", "onFailure");
        e.printStackTrace();
        this.downloadTest.notifyResult(-1);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-200 code reports -2 and ends the test; its body is not measured.
        if (response.code() != 200) {
            BDLog.i("HttpDownLoadTest", "status code can't equal to 200. code is " + response.code());
            this.downloadTest.notifyResult(-2);
            response.close();
            return;
        }

        this.downloadTest.averageDownloadBit = 0.0D;
        this.downloadTest.downloadedBytes = 0L;
        this.downloadTest.lastSnapshotBytes = 0.0D;
        // elapsedSeconds starts at 1, so if no chunk is read the average divides by 1 rather than
        // 0.
        this.downloadTest.elapsedSeconds = 1.0D;
        InputStream is = null;

        try {
            // START makes the scan presenter begin its once-a-second ticker while this loop runs.
            this.downloadTest.notifyResult(1);
            byte[] buffer = new byte[1024];
            long startTime = System.currentTimeMillis();
            is = response.body().byteStream();

            // Measure for at most 10 seconds or until the stream ends
            while(System.currentTimeMillis() - startTime < 10000L) {
                int readLen = is.read(buffer);
                if (readLen <= 0) {
                    break;
                }

                HttpDownLoadTest test = this.downloadTest;
                test.downloadedBytes += (long)readLen;
                long nowTime = System.currentTimeMillis();
                double elapsedMillis = (double)(nowTime - startTime);
                Double.isNaN(elapsedMillis);
                // For example, 5,242,880 bytes read by 2500 ms give elapsedSeconds 2.5 and an
                // average of 2.00 MB/s.
                test.elapsedSeconds = elapsedMillis / 1000.0D;
            }

            this.downloadTest.finishMeasurement();
        } catch (ProtocolException protocolException) {
            // A failure after stop() was called, as when the ticker's countdown reaches 0, is
            // measured as a normal end; otherwise it is reported as -3.
            if (this.downloadTest.stopped) {
                this.downloadTest.finishMeasurement();
                BDLog.i("HttpDownLoadTest", "10 second stop");
            } else {
                this.downloadTest.notifyResult(-3);
                BDLog.i("HttpDownLoadTest", "network is not work");
            }

            protocolException.printStackTrace();
        } catch (SocketTimeoutException timeoutException) {
            timeoutException.printStackTrace();
            this.downloadTest.notifyResult(-3);
        } catch (IOException ioException) {
            if (this.downloadTest.stopped) {
                this.downloadTest.finishMeasurement();
                BDLog.i("HttpDownLoadTest", "10 second stop");
            } else {
                this.downloadTest.notifyResult(-3);
                BDLog.i("HttpDownLoadTest", "network is not work");
            }

            ioException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
            this.downloadTest.notifyResult(-3);
        } finally {
            QuietlyClose.close(is);
        }

    }

    DownloadCallback(HttpDownLoadTest downloadTest) {
        this.downloadTest = downloadTest;
    }
}
