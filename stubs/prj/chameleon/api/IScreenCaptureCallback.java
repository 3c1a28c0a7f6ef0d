// Working replacement for the channel SDK framework's screen capture callback.
package prj.chameleon.api;

public interface IScreenCaptureCallback {
    void captureImage();
}
