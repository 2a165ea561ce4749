/*
 * Maps each source bean to a new target-class instance by matching property names, appending it to
 * the given list.
 */
package com.dorlerex.common.core.util;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class ListBeanUtils {
    public static <T, U> void copyPropertiesList(List<T> sourceList, List<U> destinationList, Class<U> destinationClass) {
        sourceList.stream().forEach(source -> {
            try {
                // Needs an accessible no-argument constructor; a failing element is printed and
                // skipped, leaving the destination shorter.
                U destination = destinationClass.getDeclaredConstructor().newInstance();
                BeanUtils.copyProperties(source, destination);
                destinationList.add(destination);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        });
    }
}
