package com.jalmetro.entity;

/**
 * 删除记录的返回
 */
public class DeleteCodeEntity extends PublicEntity {
}
