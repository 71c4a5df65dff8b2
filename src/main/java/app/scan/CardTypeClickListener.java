/*
 * A click handler that reports the identity-card document type to the screen fragment's
 * optionListener when one is set, and logs every tap whether or not a listener exists.
 */
package app.scan;

import android.view.View;

import types.DocumentType;

///--------------------------------------------------------------------------
/// <summary>
/// 身份证类型点击事件
/// </summary>
public class CardTypeClickListener implements View.OnClickListener {
    public final ScreenFragment fragment;

    public CardTypeClickListener(ScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (null != fragment.optionListener) {
            fragment.optionListener.onOptionSelected(DocumentType.IDENTITY_CARD.getValue());
        }
        fragment.logClick(v);
    }
}
