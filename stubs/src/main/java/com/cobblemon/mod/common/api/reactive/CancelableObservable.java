// Stand-in for Cobblemon (CancelableObservable, an event observable whose events can be canceled). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.reactive;

public class CancelableObservable<T> extends EventObservable<T> {}
