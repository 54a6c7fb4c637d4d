/*
 * Exposes greenDAO AbstractDao operations as db-prefixed extension functions that each forward
 * directly to the matching DAO call, so every generated DAO gains them. Vararg and List overloads
 * route to the InTx variants, which run the whole batch in one transaction.
 */
package net.telsario.greendao.extensions

import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.query.QueryBuilder

/**
 * AbstractDao的拓展方法
 */

fun <T, K> AbstractDao<T, K>.dbSave(item: T) {
    // A plain insert fails on an existing key; dbSaveOrUpdate overwrites instead.
    this.insert(item)
}

fun <T,K> AbstractDao<T, K>.dbSave(vararg items: T){
    this.insertInTx(*items)
}

fun <T,K> AbstractDao<T, K>.dbSave(items: List<T>){
    this.insertInTx(items)
}

fun <T,K> AbstractDao<T, K>.dbSaveOrUpdate(item: T){
    // Replaces any stored row that has the same key.
    this.insertOrReplace(item)
}

fun <T,K> AbstractDao<T, K>.dbSaveOrUpdate(vararg items: T){
    this.insertOrReplaceInTx(*items)
}

fun <T,K> AbstractDao<T, K>.dbSaveOrUpdate(items: List<T>){
    this.insertOrReplaceInTx(items)
}

fun <T,K> AbstractDao<T, K>.dbDeleteByKey(key: K){
    this.deleteByKey(key)
}

fun <T,K> AbstractDao<T, K>.dbDelete(item: T){
    this.delete(item)
}

fun <T,K> AbstractDao<T, K>.dbDelete(vararg items: T){
    this.deleteInTx(*items)
}

fun <T,K> AbstractDao<T, K>.dbDelete(items: List<T>){
    this.deleteInTx(items)
}

fun <T,K> AbstractDao<T, K>.dbDeleteAll(){
    this.deleteAll()
}

fun <T,K> AbstractDao<T, K>.dbUpdate(item: T){
    this.update(item)
}

fun <T,K> AbstractDao<T, K>.dbUpdate(vararg items: T){
    this.updateInTx(*items)
}

fun <T,K> AbstractDao<T, K>.dbUpdate(items: List<T>){
    this.updateInTx(items)
}

fun <T,K> AbstractDao<T, K>.dbQuery(key: K):T{
    // load yields null when no row has this key.
    return load(key)
}

fun <T,K> AbstractDao<T, K>.dbQueryAll():List<T>{
    return loadAll()
}

fun <T,K> AbstractDao<T, K>.dbQuery(where: String, vararg params: String):List<T> {
    // The where text is appended after the generated SELECT, so it must hold its own WHERE
    // keyword; params fill the ? placeholders in order.
    return queryRaw(where, *params)
}

fun <T,K> AbstractDao<T, K>.dbQueryBuilder():QueryBuilder<T>{
    return queryBuilder()
}

fun <T,K> AbstractDao<T, K>.dbCount():Long{
    return count()
}

fun <T,K> AbstractDao<T, K>.dbRefresh(item: T){
    // Overwrites the entity's fields with the stored row.
    refresh(item)
}

fun <T,K> AbstractDao<T, K>.dbDetach(item: T){
    // Removes the entity from the DAO's identity scope, so a later load builds a new object.
    detach(item)
}
