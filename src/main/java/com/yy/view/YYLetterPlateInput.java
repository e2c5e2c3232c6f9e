/*
 * Shows an on-screen letter-and-digit keypad for filling a row of TextView boxes one character at
 * a time. The host passes the boxes through setinputBoxs, and tapping a box calls show with its
 * index, which stores selectedIndex, restyles every box and makes the keypad visible. lettersClick
 * writes a key into the selected box and moves focus forward, the delete icon clears backwards
 * through deleteLetter, and getLicense joins the box texts. selectedIndex and inputBoxs are the
 * shared state, so setinputBoxs must run before any other method that reads the boxes.
 */
package com.yy.view;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 字母 + 数字车牌输入控件
 */
public class YYLetterPlateInput extends FrameLayout {

    private final Context mContext;

    private View layoutProvince; // 选择省份的布局
    private View layoutLetter;  // 选择字母的布局

    private Button btnToProvince;
    private TextView[] inputBoxs;
    private ImageView ivDeleteLetter;

    // 当前选中的是几号输入框
    private int selectedIndex;

    public YYLetterPlateInput(Context context) {
        super(context);
        mContext = context;
        initViews();
        initListeners();
    }

    public YYLetterPlateInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
        initListeners();
    }

    public YYLetterPlateInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
        initListeners();

    }

    /**
     * Inflates the layout that YYLicensePlateInput also uses, then hides the province panel and
     * its switch button so only the letter keypad can be reached.
     */
    private void initViews() {
        inflate(mContext, R.layout.layout_license_plate_input, this);

        layoutProvince = findViewById(R.id.layoutProvince);
        layoutLetter = findViewById(R.id.layoutLetter);
        btnToProvince = (Button) findViewById(R.id.btnToProvince);
        ivDeleteLetter = (ImageView) findViewById(R.id.ivDeleteLetter);

        layoutProvince.setVisibility(GONE);
        layoutLetter.setVisibility(VISIBLE);
        btnToProvince.setVisibility(INVISIBLE);
    }

    private void initListeners() {
        // 点击删除按钮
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
        // Example: with selectedIndex 3 and box 3 already empty, box 2 is cleared and focus moves
        // back to 2, so repeated deletes walk left. At index 0 the first box is simply cleared and
        // focus stays there.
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

    /**
     * Every box is reset first so a previously focused box loses its highlight. Empty boxes get
     * the default background, and filled ones get the non-empty background with white text. The
     * chosen box is then overwritten with the focus background and blue text, so selectedIndex
     * must be within the array.
     */
    public void show(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        for (TextView inputBox : inputBoxs) {
            // 判断空和非空的图片
            if (TextUtils.isEmpty(inputBox.getText().toString().trim())) {
                inputBox.setBackgroundResource(R.drawable.bg_number_default);
            }else{
                inputBox.setBackgroundResource(R.drawable.bg_number_non_empty);
                // 非空字符串为白色
                inputBox.setTextColor(Color.parseColor("#ffffff"));
            }
        }
        inputBoxs[this.selectedIndex].setBackgroundResource(R.drawable.bg_number_focus);
        inputBoxs[this.selectedIndex].setTextColor(Color.parseColor("#48b4ff"));
        setVisibility(VISIBLE);
        YYSystemUtils.closeKeyboard(inputBoxs[this.selectedIndex]);
    }

    /**
     * Only the selected box needs restoring, because show already gave every other box its
     * unfocused look.
     */
    public void hide() {
        setVisibility(GONE);
        if(TextUtils.isEmpty(inputBoxs[selectedIndex].getText().toString().trim())){
            inputBoxs[selectedIndex].setBackgroundResource(R.drawable.bg_number_default);
        }else{
            inputBoxs[selectedIndex].setBackgroundResource(R.drawable.bg_number_non_empty);
            inputBoxs[selectedIndex].setTextColor(Color.parseColor("#ffffff"));
        }


    }

    /**
     * Each click listener captures its own index j, so tapping box 2 calls show(2). A null array
     * leaves no listeners installed.
     */
    public void setinputBoxs(TextView[] inputBoxs) {
        this.inputBoxs = inputBoxs;

        if (this.inputBoxs != null) {
            for (int i = 0; i < this.inputBoxs.length; i++) {
                this.inputBoxs[i].setBackgroundResource(R.drawable.bg_number_default);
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

    public void lettersClick(String text){
        inputBoxs[selectedIndex].setText(text);
        // At the last box, focus stays put, so further keys overwrite that box.
        if(selectedIndex != inputBoxs.length - 1){
            // 输入完自动跳到下一个输入框
            show(selectedIndex + 1);
        }
    }

    /**
     * Boxes are joined in array order after trimming, so empty boxes add nothing; boxes "A", ""
     * and "1" give "A1".
     */
    public String getLicense() {
        String license = "";
        for (int i = 0; i < inputBoxs.length; i++) {
            license += inputBoxs[i].getText().toString().trim();
        }
        return license;
    }

    // 拦截所有的事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps taps on the keypad background from reaching views
        // underneath.
        return true;
    }

}
