/*
 * Provides a themed dialog window with no padding and no visible dimming, and a builder around a
 * fixed layout with a message, a title and three buttons. The builder creates the dialog and finds
 * the views in its constructor. Callers then set texts and listeners through its public fields and
 * call build(). build() attaches click handlers that dismiss the dialog before forwarding to the
 * caller's listener. build() returns the dialog without showing it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syvador.game.slsdk.R;

public class MgDialog extends Dialog {  
	  
	public MgDialog(Context context, int theme) {
		super(context, theme);
		// Clearing the decor view's padding stops the inflated content from being inset by the
		// window's default padding.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// FLAG_DIM_BEHIND is set, but a dimAmount of 0.0 makes the dim fully transparent. The
		// changed attributes take effect only once they are passed back through setAttributes.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.dimAmount = 0.0f;
		getWindow().setAttributes(lp);
	}
	
	@Override  
    public void dismiss() {  
        super.dismiss();  
    }  
	  
	public static class MgDialogBuilder {  
		public final View contentView;  
		public Button positiveButton, neutralButton, negativeButton;  
		public TextView messageText;
	  
		public View.OnClickListener positiveListener, negativeListener;  
		public MgDialog dialog;  
	  
		public MgDialogBuilder(Context context) {
			dialog = new MgDialog(context, R.style.MGDialog);
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.mg_dialog, null, false);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			dialog.addContentView(contentView,lp);
			messageText = contentView
					.findViewById(R.id.mg_dialog_Message);

			negativeButton = contentView.
					findViewById(R.id.mg_dialog_NegativeButton);
			neutralButton = contentView.
					findViewById(R.id.mg_dialog_NeutralButton);
			positiveButton = contentView.
					findViewById(R.id.mg_dialog_PositiveButton);
			
			TextView titleText = contentView
					.findViewById(R.id.mg_dialog_titleText);

		}
		
		public MgDialog build(){
			
			negativeButton.setOnClickListener(new View.OnClickListener() {  
	  
		        @Override  
		        public void onClick(View v) { 
		        	dialog.dismiss();
		        	// This runs after dismiss, so negativeListener (and positiveListener below)
		        	// must be assigned before the user can tap. The neutral button only closes the
		        	// dialog.
		        	negativeListener.onClick(v);
		        }  
		    });
			
			neutralButton.setOnClickListener(new View.OnClickListener() {  
				  
		        @Override  
		        public void onClick(View v) { 
		        	dialog.dismiss();
		        }  
		    });
			
			positiveButton.setOnClickListener(new View.OnClickListener() {  
				  
		        @Override  
		        public void onClick(View v) { 
		        	dialog.dismiss();
		        	positiveListener.onClick(v);
		        }  
		    });

			dialog.setContentView(contentView);  
			// The back key cancels the dialog, but touches outside the window do not.
			dialog.setCancelable(true);  
			dialog.setCanceledOnTouchOutside(false); 
			return dialog;
		}
	}

}
