/*
 * Holds a row's page-number TextView, kept as the row view's tag.
 */
package com.dalsatro.jigsaroid.searchgallery.view;

import android.widget.TextView;

final class PageItemHolder {
    
    TextView pageText;
    
    PageItemHolder() {
    }

}
