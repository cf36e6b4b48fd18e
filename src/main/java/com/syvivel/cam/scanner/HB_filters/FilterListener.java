/*
 * Callback contract through which a filter choice hands back the selected PhotoFilter.
 */
package com.syvivel.cam.scanner.HB_filters;

import ja.burhanrashid52.photoeditor.PhotoFilter;

public interface FilterListener {

    void onFilterSelected(PhotoFilter photoFilter);
}
