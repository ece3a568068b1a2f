/*
 * Integration user id, cached in the session under this class's name.
 */
package com.banking.bankinglibrary.model.datacontainer.receipts

class IntegrationUserDataContainer(val integrationUserInternalId: String)
