package app.core;

/**
 * The presenter a BaseFragment page makes in createPresenter.
 */
public interface FragmentPresenter {
}
