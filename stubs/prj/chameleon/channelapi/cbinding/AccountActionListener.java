// Working replacement for the channel SDK framework's account listener base.
package prj.chameleon.channelapi.cbinding;

import prj.chameleon.channelapi.IAccountActionListener;

public abstract class AccountActionListener implements IAccountActionListener {
}
