/*
 * Describes a vendor-contact response as nested immutable data classes. The outer object carries a
 * status code, a message and an untyped entity next to a Data payload. Data holds a company id,
 * one VendorContact, and lists of VendorContactType and Vendor entries, and each Vendor nests a
 * Company and a Partner. Every property is nullable, so a reader must null-check at each level
 * before going deeper, for example data?.vendors?.firstOrNull()?.partner?.name.
 */
package com.selrezo.partner.models

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class and its members. Being a data
 * class, it gets equals, hashCode, toString and copy built from these four constructor properties
 * only.
 */
@Keep
                   data class VendorContactResponse(
    val `data`: Data?,
    val entity: Any?,
    val msg: String?,
    val sts: Int?
            ) {
    /**
     * The payload groups one contact record with the contact types and vendors listed beside it.
     * Either list can be null as well as empty, so both cases need handling.
     */
    @Keep
    data class Data(
        val companyId: String?,
        val vendorContact: VendorContact?,
        val vendorContactType: List<VendorContactType>?,
        val vendors: List<Vendor>?
                    ) {
        /**
         * Each Any? property is typed only as an object, so using it needs a runtime type check or
         * a cast. Its property list matches Partner below, but the two are separate types, and one
         * cannot be passed where the other is expected.
         */
        @Keep
        data class VendorContact(
            val acceptancePercentage: Double?,
            val active: Boolean?,
            val avgRating: Any?,
            val cancelledPercentage: Any?,
            val company: Any?,
            val configured: Boolean?,
            val contactOrder: Any?,
            val createdBy: String?,
            val createdOn: Long?,
            val description: Any?,
            val email: String?,
            val exclusiveAcceptancePercentage: Double?,
            val exclusiveCancelledPercentage: Any?,
            val fanoutAcceptancePercentage: Double?,
            val fanoutCancelledPercentage: Any?,
            val id: String?,
            val lastUpdatedBy: String?,
            val lastUpdatedOn: Long?,
            val mobile: String?,
            val name: String?,
            val punchIn: Boolean?,
            val rating: Any?,
            val supervisorSet: List<SupervisorSet>?,
            val telephone: Any?,
            val totalRatings: Any?,
            val userId: String?,
            val verified: Boolean?
                             ) {
            /**
             * Nested inside VendorContact, so code outside refers to it as
             * VendorContact.SupervisorSet. It is a different class from Partner.SupervisorSet,
             * even though the fields are the same.
             */
            @Keep
            data class SupervisorSet(
                val active: Boolean?,
                val id: String?,
                val name: String?,
                val partner: Boolean?,
                val phone: String?,
                val preferredLanguage: Any?,
                val userId: String?
                                   )
        }

        /**
         * One entry describes a contact type tied to a vendor through vendorId. The audit
         * timestamps are Long values, while createdBy is Any? here but String? on the other
         * records.
         */
        @Keep
        data class VendorContactType(
            val active: Boolean?,
            val appAdoptionPercent: Any?,
            val city: String?,
            val contactSubType: String?,
            val contactType: String?,
            val createdBy: Any?,
            val createdOn: Long?,
            val id: String?,
            val isValid: Boolean?,
            val lastSuspendedOn: Any?,
            val lastUpdatedBy: String?,
            val lastUpdatedOn: Long?,
            val partnerType: String?,
            val pickupAppAdoptionPercent: Any?,
            val rank: Any?,
            val score: Any?,
            val suspendedForJobAssignment: Boolean?,
            val vendorId: String?
                                    )

        /**
         * commissionValue and movementCapacity are strings, so any arithmetic on them needs
         * explicit parsing, and that parsing can fail on a null or non-numeric value. company and
         * partner are the only nested records on a vendor.
         */
        @Keep
        data class Vendor(
            val active: Boolean?,
            val city: String?,
            val commissionType: String?,
            val commissionValue: String?,
            val company: Company?,
            val createdBy: String?,
            val createdOn: Long?,
            val displayName: String?,
            val id: String?,
            val lastUpdatedBy: String?,
            val lastUpdatedOn: Long?,
            val movementCapacity: String?,
            val movementType: String?,
            val partner: Partner?,
            val referenceNumber: String?,
            val subType: Any?,
            val type: String?
                         ) {
            /**
             * The money-like figures, such as deposit, depositThreshold, initialDeposit and
             * tdsPercent, are Double. They therefore carry floating-point rounding into any sums
             * made from them.
             */
            @Keep
            data class Company(
                val aadharNo: Any?,
                val aadharPANLinked: Boolean?,
                val accountNo: String?,
                val active: Boolean?,
                val address: String?,
                val companyType: String?,
                val contactName: String?,
                val createdBy: Any?,
                val createdOn: Long?,
                val creationDate: Long?,
                val deposit: Double?,
                val depositThreshold: Double?,
                val email: String?,
                val gstNo: String?,
                val gstPanLinked: Boolean?,
                val id: String?,
                val ifscCode: String?,
                val inactivationReason: Any?,
                val initialDeposit: Double?,
                val isAccountVerified: Boolean?,
                val lastUpdatedBy: String?,
                val lastUpdatedOn: Long?,
                val name: String?,
                val panNo: String?,
                val phone: String?,
                val referenceNumber: String?,
                val tdsModule: Any?,
                val tdsPercent: Double?,
                val tdsType: String?,
                val tdsremainingPercentage: Double?,
                val transferType: String?,
                val validPan: Boolean?,
                val verificationDone: Any?
                              )

            /**
             * Same property list as VendorContact, but a separate type. A change to one does not
             * carry over to the other.
             */
            @Keep
            data class Partner(
                val acceptancePercentage: Double?,
                val active: Boolean?,
                val avgRating: Any?,
                val cancelledPercentage: Any?,
                val company: Any?,
                val configured: Boolean?,
                val contactOrder: Any?,
                val createdBy: String?,
                val createdOn: Long?,
                val description: Any?,
                val email: String?,
                val exclusiveAcceptancePercentage: Double?,
                val exclusiveCancelledPercentage: Any?,
                val fanoutAcceptancePercentage: Double?,
                val fanoutCancelledPercentage: Any?,
                val id: String?,
                val lastUpdatedBy: String?,
                val lastUpdatedOn: Long?,
                val mobile: String?,
                val name: String?,
                val punchIn: Boolean?,
                val rating: Any?,
                val supervisorSet: List<SupervisorSet>?,
                val telephone: Any?,
                val totalRatings: Any?,
                val userId: String?,
                val verified: Boolean?
                              ) {
                // This supervisor record is scoped to Partner and, like the one under
                // VendorContact, keeps every field nullable.
                @Keep
                data class SupervisorSet(
                    val active: Boolean?,
                    val id: String?,
                    val name: String?,
                    val partner: Boolean?,
                    val phone: String?,
                    val preferredLanguage: Any?,
                    val userId: String?
                                       )
            }
        }
    }
}
