// Stand-in for React Native's view manager type (see com/facebook/react/React.kt); no view is made.
package com.facebook.react.uimanager

/**
 * The type parameters are unbounded here, unlike React Native, which bounds T to View and C to a
 * shadow node.
 */
abstract class ViewManager<T, C>
