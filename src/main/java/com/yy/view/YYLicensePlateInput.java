/*
 * Provides the full plate keypad over a host-supplied row of TextView boxes plus an optional extra
 * box set through setEndBox: a province panel serves the first box and a letter panel the rest.
 * Tapping a main box calls show, which moves selectedIndex, restyles the boxes and picks the
 * panel. Tapping the extra box switches to the letter panel and makes btnToProvince INVISIBLE.
 * That state doubles as the flag telling lettersClick and deleteLetter to edit the extra box
 * instead of inputBoxs[selectedIndex], and the next show clears it. Custom backgrounds from the
 * two setters replace the built-in drawables whenever they are non-zero.
 */
package com.yy.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.R;
import com.yy.utils.YYSystemUtils;
import com.yy.utils.YYTextViewUtils;

/*
 * 车牌输入控件
 */
public class YYLicensePlateInput extends FrameLayout {

    private final Context mContext;

    private View layoutProvince; // 选择省份的布局
    private View layoutLetter;  // 选择字母的布局

    private Button btnToLetter;
    private Button btnToProvince;
    private ImageView ivDeleteProvince;
    private ImageView ivDeleteLetter;

    private TextView[] inputBoxs;
    private TextView endBox;
    // 当前选中的是几号输入框
    private int selectedIndex;

    /**
     * Drawable id for boxes without focus. 0 means unset, in which case license_gray is used, or
     * license_gray_new for the extra box.
     */
    private int bgResourceUnchecked;

    /**
     * Drawable id for the focused box. 0 falls back to license_blue, or license_blue_new for the
     * extra box.
     */
    private int bgResourceChecked;

    public YYLicensePlateInput(Context context) {
        super(context);
        mContext = context;
        initViews();
        initListeners();
    }

    public YYLicensePlateInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
        initListeners();
    }

    public YYLicensePlateInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
        initListeners();

    }

    /**
     * Unlike YYLetterPlateInput, the panels and btnToProvince keep whatever visibility the layout
     * gives them until show or a click changes it.
     */
    private void initViews() {
        inflate(mContext, R.layout.layout_license_plate_input, this);

        layoutProvince = findViewById(R.id.layoutProvince);
        layoutLetter = findViewById(R.id.layoutLetter);
        btnToLetter = (Button) findViewById(R.id.btnToLetter);
        btnToProvince = (Button) findViewById(R.id.btnToProvince);
        ivDeleteProvince = (ImageView) findViewById(R.id.ivDeleteProvince);
        ivDeleteLetter = (ImageView) findViewById(R.id.ivDeleteLetter);
    }

    private void initListeners() {
        // 点击切换到字母按钮
        btnToLetter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching panels leaves selectedIndex and the box styling unchanged, so the next
                // key still goes to the same box.
                layoutProvince.setVisibility(GONE);
                layoutLetter.setVisibility(VISIBLE);
            }
        });

        // 点击切换到省份按钮
        btnToProvince.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutProvince.setVisibility(VISIBLE);
                layoutLetter.setVisibility(GONE);
            }
        });

        // 省份界面的删除按钮
        ivDeleteProvince.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteLetter();
            }
        });


        // 字母界面的删除按钮
        ivDeleteLetter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteLetter();
            }
        });
    }

    //点击删除按钮，判断当前TextView中是否有文字，如果有文字则先删除当前文字
    // 没有文字，删除上一个文字
    private void deleteLetter(){
        // The extra box's click listener makes btnToProvince INVISIBLE and show makes it VISIBLE
        // again. While the extra box is being edited, delete therefore clears it and leaves
        // inputBoxs alone.
        if(endBox != null && btnToProvince.getVisibility() == INVISIBLE){
            endBox.setText("");
            return;
        }
        // Otherwise this works as in the letter-only control: a filled current box is cleared, and
        // an empty one clears the previous box and moves focus there. For example, an empty box 4
        // causes box 3 to be cleared and show(3) to be called.
        if(selectedIndex != 0){
            if(!TextUtils.isEmpty(inputBoxs[selectedIndex].getText().toString().trim())){
                inputBoxs[selectedIndex].setText("");
            }else{
                inputBoxs[selectedIndex - 1].setText("");
                show(selectedIndex - 1);
            }
        }else{
            inputBoxs[0].setText("");
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show(int selectedIndex) {
        this.selectedIndex = selectedIndex;

        // The extra box is always drawn unfocused here, since show only focuses one of inputBoxs.
        // An empty extra box gets its left drawable back.
        if(endBox != null){
            if(bgResourceUnchecked != 0){
                endBox.setBackgroundResource(bgResourceUnchecked);
            }else {
                endBox.setBackgroundResource(R.drawable.license_gray_new);
            }

            if(TextUtils.isEmpty(endBox.getText().toString())){
                YYTextViewUtils.setDrawableLeft(endBox,R.drawable.icon_new_energy_power);
            }
        }

        for (TextView inputBox : inputBoxs) {
            if(bgResourceUnchecked != 0){
                inputBox.setBackgroundResource(bgResourceUnchecked);
            }else {
                inputBox.setBackgroundResource(R.drawable.license_gray);
            }

        }

        // This is applied after the loop so it overrides the unfocused background just given to
        // the same box.
        if(bgResourceChecked != 0){
            inputBoxs[this.selectedIndex].setBackgroundResource(bgResourceChecked);
        }else {
            inputBoxs[this.selectedIndex].setBackgroundResource(R.drawable.license_blue);
        }

        setVisibility(VISIBLE);

        // Box 0 gets the province panel and every later box gets the letter panel.
        if (selectedIndex == 0) {
            layoutProvince.setVisibility(VISIBLE);
            layoutLetter.setVisibility(GONE);
        } else {
            layoutProvince.setVisibility(GONE);
            layoutLetter.setVisibility(VISIBLE);
        }

        // Making btnToProvince visible ends extra-box editing, so lettersClick and deleteLetter
        // target inputBoxs again.
        btnToProvince.setVisibility(VISIBLE);

        YYSystemUtils.closeKeyboard(inputBoxs[this.selectedIndex]);
    }

    /**
     * Only the selected box and the extra box are restored. The other boxes already received the
     * unfocused background in show or in the extra box's click handler.
     */
    public void hide() {
        setVisibility(GONE);
        if(bgResourceUnchecked != 0){
            inputBoxs[selectedIndex].setBackgroundResource(bgResourceUnchecked);
        }else {
            inputBoxs[selectedIndex].setBackgroundResource(R.drawable.license_gray);
        }

        if(endBox != null){
            if(bgResourceUnchecked != 0){
                endBox.setBackgroundResource(bgResourceUnchecked);
            }else {
                endBox.setBackgroundResource(R.drawable.license_gray_new);
            }
            if(TextUtils.isEmpty(endBox.getText().toString())){
                YYTextViewUtils.setDrawableLeft(endBox,R.drawable.icon_new_energy_power);
            }
        }
    }

    /**
     * Backgrounds are applied here with whatever bgResourceUnchecked holds at this moment.
     * setBgResourceUnchecked must therefore be called first for a custom drawable to appear before
     * the first show.
     */
    public void setinputBoxs(TextView[] inputBoxs) {
        this.inputBoxs = inputBoxs;

        if (this.inputBoxs != null) {
            for (TextView inputBox : this.inputBoxs) {
                if(bgResourceUnchecked != 0){
                    inputBox.setBackgroundResource(bgResourceUnchecked);
                }else {
                    inputBox.setBackgroundResource(R.drawable.license_gray);
                }
            }
            // Each listener captures its own index j, so tapping box i calls show(i).
            for (int i = 0; i < inputBoxs.length; i++) {
                final int j = i;
                this.inputBoxs[i].setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        show(j);
                    }
                });
            }
        }
    }

    /**
     * A null argument just stores null, which turns off every extra-box branch elsewhere.
     */
    public void setEndBox(TextView textView){
        this.endBox = textView;
        if(this.endBox != null){
            if(bgResourceUnchecked != 0){
                this.endBox.setBackgroundResource(bgResourceUnchecked);
            }else {
                this.endBox.setBackgroundResource(R.drawable.license_gray_new);
            }

            if(TextUtils.isEmpty(endBox.getText().toString())){
                YYTextViewUtils.setDrawableLeft(endBox,R.drawable.icon_new_energy_power);
            }
            this.endBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // All main boxes are unfocused but selectedIndex is kept, so the keyboard call
                    // below and a later hide still refer to the box that was selected before.
                    for (TextView inputBox : inputBoxs) {
                        if(bgResourceUnchecked != 0) {
                            inputBox.setBackgroundResource(bgResourceUnchecked);
                        } else {
                            inputBox.setBackgroundResource(R.drawable.license_gray);
                        }
                    }

                    if (bgResourceChecked != 0) {
                        endBox.setBackgroundResource(bgResourceChecked);
                    } else {
                        endBox.setBackgroundResource(R.drawable.license_blue_new);
                    }

                    // The left drawable is dropped while the extra box has focus. show, hide or
                    // setEndBox restore it if the box is still empty.
                    YYTextViewUtils.setDrawableNull(endBox);
                    setVisibility(VISIBLE);
                    layoutProvince.setVisibility(GONE);
                    layoutLetter.setVisibility(VISIBLE);
                    // Hiding btnToProvince both removes the way to the province panel and marks
                    // extra-box editing for lettersClick and deleteLetter.
                    btnToProvince.setVisibility(INVISIBLE);

                    YYSystemUtils.closeKeyboard(inputBoxs[selectedIndex]);

                }
            });
        }
    }

    public void lettersClick(String text){
        // In extra-box mode each key replaces the extra box's text rather than appending to it,
        // and focus does not move.
        if(endBox != null && btnToProvince.getVisibility() == INVISIBLE){
            endBox.setText(text);
        }else{
            inputBoxs[selectedIndex].setText(text);
            // At the last main box, focus stays put, so further keys overwrite that box.
            if(selectedIndex < inputBoxs.length - 1){
                show(selectedIndex + 1);
            }
        }
    }

    /**
     * Only inputBoxs are joined; the extra box's text is not part of the result.
     */
    public String getLicense() {
        String license = "";
        for (int i = 0; i < inputBoxs.length; i++) {
            license += inputBoxs[i].getText().toString().trim();
        }
        return license;
    }

    /**
     * Writes one character per box from the start, ignoring characters beyond the box count and
     * leaving later boxes untouched. For example, "AB12" with seven boxes fills boxes 0 to 3.
     * Empty or null input does nothing, and the extra box is never filled.
     */
    public void fillLicense(String license){
        if (TextUtils.isEmpty(license)) {
            return;
        }

        for (int i = 0; i < license.length(); i++) {
            if(i < inputBoxs.length) {
                inputBoxs[i].setText(license.substring(i, i + 1));
            }

        }
    }

    /**
     * Takes effect at the next background update; boxes that are already styled keep their current
     * drawable until then.
     */
    public void setBgResourceUnchecked(int bgResourceUnchecked) {
        this.bgResourceUnchecked = bgResourceUnchecked;
    }

    public void setBgResourceChecked(int bgResourceChecked) {
        this.bgResourceChecked = bgResourceChecked;
    }

    // 拦截所有的事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes all touches so they don't pass through the keypad to views behind it.
        return true;
    }

}
