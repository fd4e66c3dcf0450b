package br.com.gardatix.tms.interfaces;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Modelo genérico utilizado no acesso a tabelas do banco de dados
 */

public interface DatabaseModel {

  String[] getColumns();

  String getTableName();

  /**
   * Values are keyed by column name, for inserting into or updating getTableName().
   */
  ContentValues getContentValues();

  void setFromCursor(Cursor cursor);

}
