// Stands in for Android-PickerView 4.1.x (com.bigkoo.pickerview.view.OptionsPickerView).
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/** Up to three linked wheels: the second lists the items under the first's choice, and so on. */
public class OptionsPickerView<T> extends BasePickerView {
    /**
     * Each wheel is a platform NumberPicker, while the library draws its own WheelView.
     */
    private final NumberPicker mWheel1, mWheel2, mWheel3;
    private List<T> mItems1;
    private List<? extends List<T>> mItems2;
    private List<? extends List<? extends List<T>>> mItems3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        mWheel1 = addWheel();
        mWheel2 = addWheel();
        mWheel3 = addWheel();
        mWheel1.setOnValueChangedListener((picker, oldVal, newVal) -> fillSecond());
        mWheel2.setOnValueChangedListener((picker, oldVal, newVal) -> fillThird());
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items,
                          List<? extends List<? extends List<T>>> options3Items) {
        mItems1 = options1Items;
        mItems2 = options2Items;
        mItems3 = options3Items;
        fill(mWheel1, mItems1);
        fillSecond();
    }

    private static <E> E pick(List<? extends E> list, int index) {
        return list == null || index >= list.size() ? null : list.get(index);
    }

    private void fillSecond() {
        fill(mWheel2, pick(mItems2, mWheel1.getValue()));
        fillThird();
    }

    private void fillThird() {
        fill(mWheel3, pick(pick(mItems3, mWheel1.getValue()), mWheel2.getValue()));
    }

    private void fill(NumberPicker wheel, List<T> items) {
        int n = items == null ? 0 : items.size();
        wheel.setVisibility(n == 0 ? View.GONE : View.VISIBLE);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, n - 1));
        if (n == 0) return;
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(texts);
    }

    @Override
    public void returnData() {
        if (mOptions.optionsSelectListener != null) {
            mOptions.optionsSelectListener.onOptionsSelect(mWheel1.getValue(), mWheel2.getValue(), mWheel3.getValue(), mClickView);
        }
    }
}
