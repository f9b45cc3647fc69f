/*
 * Stand-in for the ZBar barcode scanner view (me.dm7.barcodescanner.zbar), whose served package is
 * native Android code. It opens android.hardware.Camera and decodes each preview frame for real
 * with ZXing. The first barcode found after startCamera() goes to the ResultHandler on the main
 * thread; frames with no barcode are skipped.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ZBarScannerView extends FrameLayout implements Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader mReader = new MultiFormatReader();
    private Camera mCamera;
    private ResultHandler mResultHandler;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        if (mCamera == null) {
            mCamera = Camera.open();
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        final Result result = new Result();
        try {
            result.setContents(mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText());
        } catch (ReaderException e) {
            return;
        }
        // One result per startCamera(): the next frames wait for the caller to start it again.
        camera.setPreviewCallback(null);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mResultHandler != null) {
                    mResultHandler.handleResult(result);
                }
            }
        });
    }
}
