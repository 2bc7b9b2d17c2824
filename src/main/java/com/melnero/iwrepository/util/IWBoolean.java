package com.melnero.iwrepository.util;

/**
 * A condition of a select, made by IWRepository.getIWBoolean.
 */
public interface IWBoolean {
}
