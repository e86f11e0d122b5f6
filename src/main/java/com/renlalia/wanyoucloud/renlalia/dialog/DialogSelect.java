/*
 * Builds a single-column wheel picker from a list of strings with the pickerview library, using a
 * custom layout that holds a title and a submit button. The caller sets an optional title and a
 * preselected index, then calls init(), which builds the OptionsPickerView and returns it for the
 * caller to show. Confirming the choice reports the chosen string and its index to the Select
 * callback.
 */
package com.renlalia.wanyoucloud.renlalia.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.renlalia.wanyoucloud.R;

import java.util.ArrayList;
import java.util.List;

public class DialogSelect  {

    private OptionsPickerView pvCustomOptions;
    private List<String> list = new ArrayList<>();
    private Context context;
    private Select select;
    /**
     * Preselected index, which defaults to 1, the second entry. It must be set before init() to
     * take effect.
     */
    private int position = 1;
    private String title;
    /**
     * The list is kept by reference and is the same list read when a selection is reported.
     */
    public DialogSelect(Context context , List<String> list    , Select select){
        this.context = context;
        this.list = list ;
        this.select = select;
    }

    public interface Select{
        void selected(String string , int position);
    }

    public DialogSelect setTitle(String title){
        this.title = title;
        return this;
    }

    public DialogSelect setSelect(int position){
        this.position = position;
        return this;
    }

    public OptionsPickerView init(){
        pvCustomOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Only options1 matters, because setPicker(list) gives a single column.
                select.selected(list.get(options1) , options1);
            }
        }).setLayoutRes(R.layout.dialog_select, new CustomListener() {
        @Override
        public void customLayout(View v) {
                // Runs while the custom layout is inflated during build, so the title shown is the
                // one set before init().
                TextView title = (TextView) v.findViewById(R.id.select_title);
                title.setText(DialogSelect.this.title);
                TextView tvSubmit = (TextView) v.findViewById(R.id.tv_submit);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // returnData passes the current wheel position to onOptionsSelect before
                        // the picker closes.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    }
                });
            }
        })
                .isCenterLabel(true)
                .setItemVisibleCount(9)
                .setTextColorCenter(context.getResources().getColor(R.color.text_color_333333))
                .setLineSpacingMultiplier(2)
                .setDividerColor(context.getResources().getColor(R.color.text_color_999999))
                .setTitleSize(20)
                .setLineSpacingMultiplier(2)
                .setSelectOptions(position)
                .setOutSideCancelable(true)
                .build();
        pvCustomOptions.setPicker(list);
        return pvCustomOptions;
    }
}
