/*
 * One numbered tile in a listening round: it shows a randomly chosen fruit picture and holds a
 * sound that either names that picture or names a different fruit. setupItem draws the picture,
 * picks the sound and resets the tile to unanswered. setAnswerStatus then moves the tile to
 * highlighted (status 0, which plays the tile's sound), right, or wrong, and it locks once right
 * or wrong is set. judgeAnswer settles a tile the player did not tap: a tile whose sound matches
 * counts as right when left alone, and a mismatched one counts as wrong. Taps go to the callback
 * given to setupItem, which receives the tile's type.
 */
package com.lz.localgamefylxl.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamefylxl.R;

import unnamed.OnViewClickListener;
import unnamed.ActionCallback;
import unnamed.RandomUtil;
import unnamed.SoundManager;

public class HxzlItem extends FitSizeFrameLayout {
    /**
     * Its background colour shows the tile's state: plain, highlighted, right or wrong.
     */
    public FitSizeFrameLayout topContent;
    public TextView indexText;
    public ImageView statusIcon;
    public ImageView contentIcon;
    public int answerStatus;   //0未作答 1答对 2答错
    public int answerType; // 1同类 0不同类
    public int soundRes;  //答案的语音[可能是同类或者不同类]

    public HxzlItem(Context context) {
        this(context, null);
    }

    public HxzlItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HxzlItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the tile layout and caches the child views that setupItem and setAnswerStatus
     * recolour. With clipping turned off, children may draw outside the tile's bounds.
     */
    public final void initView(Context context) {
        setClipChildren(false);
        View rootView = View.inflate(context, R.layout.item_hxzl, null);
        topContent = rootView.findViewById(R.id.fl_top_content);
        indexText = rootView.findViewById(R.id.tv_index);
        statusIcon = rootView.findViewById(R.id.iv_right_wrong_icon);
        contentIcon = rootView.findViewById(R.id.iv_content_icon);
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setupItem(int index, final int type, final ActionCallback listener) {
        this.answerType = type;
        // The field is assigned directly rather than through setAnswerStatus, because that method
        // would ignore the change. This is what clears a right or wrong lock so the same tile can
        // be reused for a later question, and it plays no sound.
        answerStatus = 0;
        topContent.setBackgroundColor(Color.parseColor("#cee7ff"));
        // The label is one-based: index 0 shows "1", and index 12 shows "13".
        indexText.setText(index + 1 + "");
        indexText.setTextColor(Color.parseColor("#3193f4"));
        statusIcon.setImageDrawable(null);
        // The picture is drawn before the sound because pickSoundRes needs it, either to match it
        // or to avoid it.
        int picRes = getRandomPicRes();
        soundRes = pickSoundRes(picRes, type);
        contentIcon.setImageResource(picRes);
        // The callback is given the type, not the index; the caller decides whether the tap was
        // right.
        setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) {
                    listener.onAction(type);
                }
            }
        });
    }

    /**
     * 判断当前题是否已作答，如果没有，需要按照超时处理
     *
     * @return 0 已经作答
     * 1 未作答 回答正确
     * 2 未作答 回答错误
     */
    public int judgeAnswer() {
        // A tile already marked right or wrong returns 0 and changes nothing, so a caller that
        // runs this after a tap adds no second score.
        if (answerStatus == 1 || answerStatus == 2) {
            return 0;
        } else if (answerType == 0) { //不同类
            //按照判错处理
            setAnswerStatus(2);
            return 2;
        } else { // 同类
            //按照判对处理
            setAnswerStatus(1);
            return 1;
        }
    }

    public void setAnswerStatus(int status) {
        // Right and wrong are final: any later call, including one with 0, is ignored until
        // setupItem resets the field.
        if (answerStatus == 1 || answerStatus == 2) {
            return;
        }
        answerStatus = status;
        // Status 0 marks the tile as the current question: it gets the highlight colour and plays
        // its own sound, which the player judges against the picture.
        if (answerStatus == 0) { //未作答
            topContent.setBackgroundColor(Color.parseColor("#c6ff94"));
            indexText.setTextColor(Color.parseColor("#3193f4"));
            statusIcon.setImageDrawable(null);
            SoundManager.getInstance().play(getContext(), soundRes);
        } else if (answerStatus == 1) {
            topContent.setBackgroundColor(Color.parseColor("#50a9ff"));
            indexText.setTextColor(Color.parseColor("#ffffff"));
            statusIcon.setImageResource(R.mipmap.play_hxzl_right);
            SoundManager.getInstance().play(getContext(), R.raw.answer_right);
        } else if (answerStatus == 2) {
            topContent.setBackgroundColor(Color.parseColor("#ff6f6f"));
            indexText.setTextColor(Color.parseColor("#ffffff"));
            statusIcon.setImageResource(R.mipmap.play_hxzl_wrong);
            SoundManager.getInstance().play(getContext(), R.raw.answer_error);
        }
    }


    /**
     * 根据图片和类别选择语音：同类返回图片对应的语音，不同类随机一个与图片不同的语音
     */
    public final int pickSoundRes(int picRes, int type) {
        int soundResId = R.raw.play_sbkx_fruit2;
        // Matching case: each of the nine pictures maps to the sound with the same number, and any
        // other picture falls back to sound 1.
        if (type == 1) { //同类
            if (picRes == R.mipmap.play_sbkx_fruit1) {
                return R.raw.play_sbkx_fruit1;
            } else if (picRes == R.mipmap.play_sbkx_fruit2) {
                return R.raw.play_sbkx_fruit2;
            } else if (picRes == R.mipmap.play_sbkx_fruit3) {
                return R.raw.play_sbkx_fruit3;
            } else if (picRes == R.mipmap.play_sbkx_fruit4) {
                return R.raw.play_sbkx_fruit4;
            } else if (picRes == R.mipmap.play_sbkx_fruit5) {
                return R.raw.play_sbkx_fruit5;
            } else if (picRes == R.mipmap.play_sbkx_fruit6) {
                return R.raw.play_sbkx_fruit6;
            } else if (picRes == R.mipmap.play_sbkx_fruit7) {
                return R.raw.play_sbkx_fruit7;
            } else if (picRes == R.mipmap.play_sbkx_fruit8) {
                return R.raw.play_sbkx_fruit8;
            } else if (picRes == R.mipmap.play_sbkx_fruit9) {
                return R.raw.play_sbkx_fruit9;
            } else {
                return R.raw.play_sbkx_fruit1;
            }
        } else {
            // Mismatching case: a number is drawn, and the draw is repeated if it names the
            // picture itself. For example, picture 3 with a draw of 3 recurses, while a draw of 5
            // gives sound 5.
            int num = RandomUtil.randomInt(1, 9);
            // True only when the draw equals the picture's own number; the recursive call draws
            // again until a different number comes up.
            if ((picRes == R.mipmap.play_sbkx_fruit1 && num == 1) |
                    (picRes == R.mipmap.play_sbkx_fruit2 & num == 2) |
                    (picRes == R.mipmap.play_sbkx_fruit3 & num == 3) |
                    (picRes == R.mipmap.play_sbkx_fruit4 & num == 4) |
                    (picRes == R.mipmap.play_sbkx_fruit5 & num == 5) |
                    (picRes == R.mipmap.play_sbkx_fruit6 & num == 6) |
                    (picRes == R.mipmap.play_sbkx_fruit7 & num == 7) |
                    (picRes == R.mipmap.play_sbkx_fruit8 & num == 8) |
                    (picRes == R.mipmap.play_sbkx_fruit9 & num == 9)) {
                //选择的随机数字和图片一样，不符合逻辑，需要重新选择
                return pickSoundRes(picRes, type);
            } else {
                // This value is kept if the draw is outside 1 to 9.
                soundResId = R.raw.play_sbkx_fruit2;
                if (num == 1) {
                    soundResId = R.raw.play_sbkx_fruit1;
                } else if (num == 2) {
                    soundResId = R.raw.play_sbkx_fruit2;
                } else if (num == 3) {
                    soundResId = R.raw.play_sbkx_fruit3;
                } else if (num == 4) {
                    soundResId = R.raw.play_sbkx_fruit4;
                } else if (num == 5) {
                    soundResId = R.raw.play_sbkx_fruit5;
                } else if (num == 6) {
                    soundResId = R.raw.play_sbkx_fruit6;
                } else if (num == 7) {
                    soundResId = R.raw.play_sbkx_fruit7;
                } else if (num == 8) {
                    soundResId = R.raw.play_sbkx_fruit8;
                } else if (num == 9) {
                    soundResId = R.raw.play_sbkx_fruit9;
                }
            }
        }
        return soundResId;
    }


    /**
     * Maps a random draw to one of the nine fruit pictures; any value outside 1 to 9 gives picture
     * 1.
     */
    private int getRandomPicRes() {
        int i = RandomUtil.randomInt(1, 9);
        if (i == 1) {
            return R.mipmap.play_sbkx_fruit1;
        } else if (i == 2) {
            return R.mipmap.play_sbkx_fruit2;
        } else if (i == 3) {
            return R.mipmap.play_sbkx_fruit3;
        } else if (i == 4) {
            return R.mipmap.play_sbkx_fruit4;
        } else if (i == 5) {
            return R.mipmap.play_sbkx_fruit5;
        } else if (i == 6) {
            return R.mipmap.play_sbkx_fruit6;
        } else if (i == 7) {
            return R.mipmap.play_sbkx_fruit7;
        } else if (i == 8) {
            return R.mipmap.play_sbkx_fruit8;
        } else if (i == 9) {
            return R.mipmap.play_sbkx_fruit9;
        } else {
            return R.mipmap.play_sbkx_fruit1;
        }
    }


}
