/*
 * Empty Epoxy build-scope marker interface that LoadMoreProgressModel_ implements.
 */
package com.mingle.global.utils.epoxy;

import com.airbnb.epoxy.EpoxyBuildScope;

@EpoxyBuildScope
public interface LoadMoreProgressModelBuilder {
}
