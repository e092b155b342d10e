/* Stand-in for the maker's bean api library, which can't be had here. */
package com.fs.bean.gener;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public interface BeanConvertInterface {

    void assign(String value);

    Boolean asBoolean();

    Integer asInt();

    Long asLong();

    Float asFloat();

    Double asDouble();

    BigDecimal asBigDecimal();

    Date asDate();

    Time asTime();

    Timestamp asTimestamp();

}
