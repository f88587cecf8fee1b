// Stand-in for Minecraft (the host, not served here): the outcome of using an item, with the stack.
package net.minecraft.world;

public record InteractionResultHolder<T>(String getResult, T getObject) {
    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean clientSide) {
        return new InteractionResultHolder<>(clientSide ? "SUCCESS" : "CONSUME", object);
    }

    public static <T> InteractionResultHolder<T> fail(T object) {
        return new InteractionResultHolder<>("FAIL", object);
    }
}
