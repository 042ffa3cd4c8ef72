/*
 * Single callback that hands a CategoryObject to the implementer when a fragment resumes.
 */
package br.com.lanvonix.now.ui.category;

public interface OnFragmentResumeListener {

    void onFragmentResume(CategoryObject categoryObject);
}
