// Stand-in for org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable of Mixin, not the real code: a callback carrying the return value; setting it cancels.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    public void setReturnValue(R value) {
        cancel();
        returnValue = value;
    }

    public R getReturnValue() { return returnValue; }
}
