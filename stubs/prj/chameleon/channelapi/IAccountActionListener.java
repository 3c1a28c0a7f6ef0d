// Working replacement for the channel SDK framework's account listener.
package prj.chameleon.channelapi;

public interface IAccountActionListener {
    void onAccountLogout();
}
