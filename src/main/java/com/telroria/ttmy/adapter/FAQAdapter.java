/*
 * Shows FAQ entries in a list, one row per entry, with the question as plain text and the answer
 * colored in two parts by styleAnswer. getView reuses recycled rows through a ViewHolder stored as
 * the view's tag. It resolves colors through getColorCompat, which uses Context.getColor on
 * Android M and later and the older Resources call before that.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.FAQBean;

import java.util.List;

public class FAQAdapter extends BaseAdapter
{
    private final Context        context;
    private final List<FAQBean> faqs;

    public FAQAdapter(Context context, List<FAQBean> faqs)
    {
        this.context = context;
        this.faqs = faqs;
    }

    /**
     * Takes a color resource id and returns the resolved color value.
     */
    private int getColorCompat(int color)
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(color) : context.getResources().getColor(color);
    }

    // The first two characters are shown darker than the rest of the answer
    private SpannableStringBuilder styleAnswer(String answer)
    {
        SpannableStringBuilder s = new SpannableStringBuilder(answer);
        ForegroundColorSpan c1 = new ForegroundColorSpan(getColorCompat(R.color.dark_gray));
        ForegroundColorSpan c2 = new ForegroundColorSpan(getColorCompat(R.color.gray1));
        // The answer must have at least two characters, or these span ranges fall outside the
        // text; for example "A: yes" gets "A:" in dark gray and " yes" in gray1.
        s.setSpan(c1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(c2, 2, answer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows.
        return faqs == null ? 0 : faqs.size();
    }

    @Override
    public Object getItem(int position)
    {
        // getItem and getItemId carry no data; getView looks rows up directly in faqs by position.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.item_faq, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        FAQBean faq = faqs.get(position);
        holder.question.setText(faq.getQuestion());
        holder.answer.setText(styleAnswer(faq.getAnswer()));
        return convertView;
    }

    static class ViewHolder
    {
        @BindView(R.id.question) TextView question;
        @BindView(R.id.answer)   TextView answer;

        ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
