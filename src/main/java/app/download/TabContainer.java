package app.download;

import android.support.v4.app.FragmentActivity;

/**
 * The screen that shows the current tab's page in its R.id.web_content view.
 */
public interface TabContainer {
  FragmentActivity getActivity();

  void setIncognitoMode(boolean incognitoMode);
}
