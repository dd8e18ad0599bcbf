package de.jallefen.persistence.query;

/**
 * Database query types supported by the framework.
 * 
 */
public enum EQueryType
{
	SELECT, INSERT, INSERTBATCH, UPDATE, REPLACE, DELETE;
}
