/*
 * Entry choice screen: one button opens NameActivity for a new start, the other opens
 * ContinueCodeActivity to continue, both through setOnClickTransit, with the menu BGM playing.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.widget.Button;

public class NewContinueActivity extends BaseActivity {
    private Button mBtnNew;
    private Button mBtnContinue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newcontinue);

        mBtnNew = (Button) findViewById(R.id.newcontinue_btn_new);
        mBtnContinue = (Button) findViewById(R.id.newcontinue_btn_continue);

        setOnClickTransit(mBtnNew, "NameActivity");
        setOnClickTransit(mBtnContinue, "ContinueCodeActivity");

        setBgmParam(R.raw.bgm_menu, true);
    }

}
