/*
 * Declares a FloatBall.ClickListener implementation that adds no members of its own.
 */
package sdk.callback;

import app.ui.dialog.FloatBall;

public class PlaceholderCallback implements FloatBall.ClickListener {

}
