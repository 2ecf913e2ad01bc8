package com.calridor.cosa.models;

/**
 * Has no fields: nothing reads the user client's details.
 */
public class ModelDetails {

}
