/*
 * Reports version text for this module by extending what VersionAdapter returns. fetchDefinition
 * adds the class name and a fixed list of labelled change entries, one per line, after the
 * parent's text; fetchVersion adds one revision line for this class. main builds an instance and
 * prints both through Console.
 */
package com.fs.spi;

import com.fs.dev.Console;
import com.fs.dev.version.VersionAdapter;

/**
 * 
 * <pre>
 *  Version for spi. 
 * </pre>
 */
public class Version extends VersionAdapter {

    @Override
    public String fetchDefinition() {
        StringBuilder buffer = new StringBuilder();
        // Appending a Class writes its toString form, "class com.fs.spi.Version", as the first
        // line of this part.
        buffer.append(Version.class).append("\n");
        buffer.append("FS-20240814-081800 : Initialize.\n");
        buffer.append("FS-20240823-112300 : Refactor.\n");
        buffer.append("FS-20240825-103900 : Support validate method and access path.\n");
        buffer.append("FS-20240828-084800 : Support connection to execute query and update.\n");
        buffer.append("FS-20240830-084000 : Support more info.\n");
        buffer.append("FS-20240901-084900 : Refactor class BeanService.\n");
        buffer.append("FS-20240903-175500 : Support Timer class.\n");
        buffer.append("FS-20240908-105500 : Support base interface.\n");
        buffer.append("FS-20241001-081000 : Support more methods.\n");
        buffer.append("FS-20241006-113900 : DbHandler support transaction for create,update,clear.\n");
        buffer.append("FS-20241008-091000 : Fixed DbResultSetMapper resultSetToObject.\n");
        buffer.append("FS-20241112-103800 : DbHandler fixed bug when compose update query.\n");
        buffer.append("FS-20250113-170100 : Using bean api lib jar.\n");
        buffer.append("FS-20250114-103800 : Change ApiException to AppException and used from beanapi.\n");
        buffer.append("FS-20250116-095900 : Support check context is optional.\n");
        buffer.append("FS-20250117-090100 : Support verify optional by OPTIONS_STATUS_CODE configuration.\n");
        buffer.append("FS-20250118-161600 : AliasInterface support more api.\n");
        // The parent's text comes first, so this module's lines follow any lines the adapter
        // already provides.
        return super.fetchDefinition() + buffer.toString();
    }

    @Override
    public String fetchVersion() {
        // The order matches fetchDefinition: the parent's text comes first, then one line naming
        // this class with its revision tag, ending in a newline.
        return super.fetchVersion() + Version.class + "=$Revision: FS-20250118-161600 $\n";
    }

    public static void main(String[] args) {
        Version v = new Version();
        Console.out.println(v.fetchVersion());
        Console.out.println(v.fetchDefinition());
    }
}
