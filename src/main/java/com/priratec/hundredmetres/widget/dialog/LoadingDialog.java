/*
 * Progress dialog using loadingDialogStyle whose layout is inflated only in onCreate, so its views
 * exist once the dialog is first shown. onCreate sets the message text and makes the layout
 * background partly transparent.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratec.hundredmetres.R;

public class LoadingDialog extends Dialog {
    
    private TextView tv;
  
    public LoadingDialog(Context context) {  
        super(context, R.style.loadingDialogStyle);
    }  
  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        // Done here rather than in the constructor, so tv is null until onCreate has run.
        setContentView(R.layout.dialogloading);
        tv =(TextView) findViewById(R.id.tv);
          
        tv.setText("加载");

        
        LinearLayout linearLayout=(LinearLayout) findViewById(R.id.LinearLayout);
        // Alpha is on a 0 to 255 scale, so 210 leaves the background mostly opaque. This call
        // throws if the layout gives that view no background.
        linearLayout.getBackground().setAlpha(210);
        
    }  
}
