package cpw.mods.fml.common.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for FML's network mod annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NetworkMod {
    /**
     * FML's annotation also has channels and packetHandler, absent here.
     */
    boolean clientSideRequired() default false;

    boolean serverSideRequired() default false;
}
