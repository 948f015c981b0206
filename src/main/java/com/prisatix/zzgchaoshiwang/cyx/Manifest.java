/*
 * Holds the push service permission name as a string constant.
 */
package com.prisatix.zzgchaoshiwang.cyx;

public final class Manifest {
    public static final class permission {
        public static final String cyx="getui.permission.GetuiService.com.prisatix.zzgchaoshiwang.cyx";
    }
}
