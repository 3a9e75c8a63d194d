/*
 * Holds the current page number in LiveData and exposes it as a string label, mapped lazily so
 * that the conversion runs only while the label is observed.
 */
package com.tg.app.activity.device.add;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

public class PageViewModel extends ViewModel {

    private MutableLiveData<Integer> pageIndex = new MutableLiveData<>();
    private LiveData<String> pageLabel = Transformations.map(pageIndex, new Function<Integer, String>() {
        @Override
        public String apply(Integer integer) {
            return String.valueOf(integer);
        }
    });

    public void setPage(int pageId) {
        // Must be called on the main thread; each call re-emits the mapped label, so 2 becomes
        // "2".
        pageIndex.setValue(pageId);
    }

    public LiveData<String> getPageLabel() {
        return pageLabel;
    }
}
