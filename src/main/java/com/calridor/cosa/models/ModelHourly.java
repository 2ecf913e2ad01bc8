/*
 * Empty Serializable type with no fields or methods; instances carry no data.
 */
package com.calridor.cosa.models;

import java.io.Serializable;

public class ModelHourly implements Serializable {

}
