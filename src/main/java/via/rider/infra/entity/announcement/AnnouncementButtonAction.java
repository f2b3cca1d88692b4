package via.rider.infra.entity.announcement;

/** What an announcement's button does: close it, open the mail app, send the verification email again, or cancel a scheduled ride. */
public enum AnnouncementButtonAction {
    DISMISS,
    OPEN_MAIL,
    RESEND_EMAIL,
    CANCEL_PRESCHEDULED_RIDE
}
