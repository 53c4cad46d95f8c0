package ub

/** The one-argument callback IntegrityLambda is and calls: kotlin's Function1. */
typealias Callback = (Any?) -> Any?
