// Stand-in for the laser framework's SupQueryResult: one page of a query, its rows and the total count.
package com.yqbsoft.laser.service.suppercore.transformer;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SupQueryResult<T> {

    private List<T> list;

    private long total;
}
